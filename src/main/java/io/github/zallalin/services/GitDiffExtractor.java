/*
 * Finds the Git repository by searching upward from the directory named by the USER_DIRECTORY
 * system property. It diffs the target revision against HEAD and returns, for each added or
 * changed file, the 1-based line numbers that exist on the HEAD side of each edit. Both sides are
 * resolved commit ids, so uncommitted edits do not count. Deleted files are skipped, and an
 * unresolvable revision raises RefNotFoundException.
 */
package io.github.zallalin.services;

import static io.github.zallalin.constants.Constants.USER_DIRECTORY;

import io.github.zallalin.dto.GitDiffExtract;
import io.github.zallalin.dto.GitDiffExtract.ModifiedLinesExtract;
import io.github.zallalin.logger.CustomLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.RefNotFoundException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.io.DisabledOutputStream;

public class GitDiffExtractor {
    private final CustomLogger log;

    public GitDiffExtractor(final CustomLogger log) {
        this.log = log;
    }

    public GitDiffExtract getGitDiffExtract(final String targetRevision) throws GitAPIException, IOException {
        File userDirectory = new File(System.getProperty(USER_DIRECTORY));
        try (Repository repository = new FileRepositoryBuilder().findGitDir(userDirectory).build();
             DiffFormatter diffFormatter = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
            // The formatter writes to a discarding stream and is used only to scan; it needs the
            // repository to read both trees.
            diffFormatter.setRepository(repository);
            List<ModifiedLinesExtract> modifiedLinesExtracts = new ArrayList<>();
            for (DiffEntry diffEntry : diffFormatter.scan(resolve(repository, targetRevision), resolve(repository, Constants.HEAD))) {
                // A deleted file has no HEAD-side lines, so it gets no entry at all.
                if (diffEntry.getChangeType() == DiffEntry.ChangeType.DELETE) {
                    continue;
                }
                List<Integer> modifiedLines = new ArrayList<>();
                for (Edit edit : diffFormatter.toFileHeader(diffEntry).toEditList()) {
                    for (int line = edit.getBeginB() + 1; line <= edit.getEndB(); line++) {
                        modifiedLines.add(line);
                    }
                }
                // The entry is added even when its list is empty, as for a file whose only edits
                // are deletions.
                modifiedLinesExtracts.add(new ModifiedLinesExtract(diffEntry.getNewPath(), modifiedLines));
            }
            log.debug("Modified lines are:- {}", modifiedLinesExtracts);
            return new GitDiffExtract(modifiedLinesExtracts);
        }
    }

    /**
     * Repository.resolve returns null for a name it cannot find; raising here keeps the revision
     * text in the message.
     */
    private ObjectId resolve(final Repository repository, final String revision) throws GitAPIException, IOException {
        ObjectId objectId = repository.resolve(revision);
        if (objectId == null) {
            throw new RefNotFoundException("Git revision '" + revision + "' can't be resolved");
        }
        return objectId;
    }
}
